#include <stdio.h>
// sum the numbers 1 to 10
int main() {
int sum = 0;
for (int i = 1; i <= 10; i++) sum += i;
printf("sum=%d\n", sum);
return 0;
}
